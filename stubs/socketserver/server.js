// Stand-in for the live-core socket server (socket.io 2.x). Packets travel on the "msg" event as
// Base64 JSON {type, index, data}. Packets with an ack get {data: {code, index, type, ...}} back,
// Base64 JSON too; a heartbeat is answered with a "heartbeat" notify. A "login" names the user; a
// second connection logging in as the same user sends the first one the "forceLogout" notify.
// Usage: node server.js [port]  (0 or none: a free port); prints "listening PORT" once up.
const server = require('http').createServer();
const io = require('socket.io')(server);

const encode = (json) => Buffer.from(JSON.stringify(json)).toString('base64');
const users = new Map(); // user -> socket

io.on('connection', (socket) => {
  let user = null;
  socket.on('msg', (text, ack) => {
    const packet = JSON.parse(Buffer.from(String(text), 'base64').toString());
    const answer = { code: 200, index: packet.index, type: packet.type };
    if (packet.type === 'heartbeat') {
      socket.emit('msg', encode({ type: 'heartbeat', time: Date.now() }));
    } else if (packet.type === 'login') {
      user = (packet.data || {}).user;
      const other = users.get(user);
      if (other && other !== socket) {
        other.emit('msg', encode({ type: 'forceLogout', user: user }));
      }
      users.set(user, socket);
      answer.user = user;
    } else if (!user) {
      answer.code = 401;
    } else {
      answer.user = user;
      answer.data = packet.data;
    }
    if (typeof ack === 'function') {
      ack(encode({ data: answer }));
    }
  });
  socket.on('disconnect', () => {
    if (users.get(user) === socket) {
      users.delete(user);
    }
  });
});

server.listen(Number(process.argv[2] || 0), '127.0.0.1', () => {
  console.log('listening ' + server.address().port);
});
